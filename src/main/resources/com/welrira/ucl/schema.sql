-- Schema of the UCL teaching assistants database, run by the start on a database with no tables.
-- Plain types that Derby, PostgreSQL and MariaDB all accept; statements end with a semicolon.

create table tblDatabaseVersion (
  ID integer not null primary key,
  Version integer not null
);
insert into tblDatabaseVersion (ID, Version) values (1, 1);

create table tblAcademicYear (
  ID integer not null primary key,
  Description varchar(100),
  StartDate date,
  EndDate date
);

create table tblActivity (
  ID integer not null primary key,
  Description varchar(100)
);

create table tblLecturer (
  ID integer not null primary key,
  Name varchar(100)
);

create table tblAdministrator (
  ID integer not null primary key,
  Name varchar(100)
);

create table tblModule (
  ID integer not null primary key,
  Code varchar(20),
  Name varchar(100),
  LecturerID integer,
  AdministratorID integer,
  TaughtWith varchar(100)
);

create table tblModuleTerm (
  ModuleID integer not null,
  ID integer not null,
  AcademicYearID integer,
  TermNumber integer,
  PredictedNumStudents integer,
  primary key (ModuleID, ID)
);

create table tblModuleActivity (
  ModuleID integer not null,
  ActivityID integer not null,
  primary key (ModuleID, ActivityID)
);

create table tblTeachingAssistant (
  ID integer not null primary key,
  Name varchar(100)
);

create table tblTeachingAssistantActivity (
  TeachingAssistantID integer not null,
  ID integer not null,
  AcademicYearID integer,
  ActivityID integer,
  Rate decimal(10,2),
  RatePer integer,
  primary key (TeachingAssistantID, ID)
);

create table tblTeachingAssistantModule (
  TeachingAssistantID integer not null,
  ID integer not null,
  AcademicYearID integer,
  ModuleID integer,
  EvaluationMark varchar(50),
  primary key (TeachingAssistantID, ID)
);

create table tblTeachingAssistantWork (
  ID integer not null primary key,
  TeachingAssistantID integer,
  WorkDate date,
  ModuleID integer,
  ActivityID integer,
  Quantity integer,
  Hours integer,
  Minutes integer,
  PaymentAmount decimal(10,2)
);

create table tblParameter (
  ID integer not null primary key,
  SecurityEnabled integer,
  Environment varchar(50),
  AmountFormat varchar(50)
);
insert into tblParameter (ID, SecurityEnabled, Environment, AmountFormat) values (1, 0, '', '#,##0.00');

create table tblUserType (
  ID integer not null primary key,
  Name varchar(100)
);

create table tblUser (
  ID integer not null primary key,
  UserID varchar(20) not null unique,
  Name varchar(100),
  UserTypeID integer,
  Password varchar(64)
);

create table tblMenuAccess (
  ID integer not null primary key,
  UserTypeID integer,
  MenuItem varchar(200)
);

create table tblLoggedOnUser (
  UserID varchar(20) not null primary key,
  LogonTime timestamp
);

create table tblMenuAccelerator (
  ID integer not null primary key,
  MenuItem varchar(200),
  KeyStroke varchar(50)
);
