package com.welrira.ucl;

/**
 * Setup > Course leaders: the editable list of course leaders in tblLecturer.
 */
class Lecturer extends NameList {
  Lecturer() {
    super("tblLecturer", "tblModule", "LecturerID", "module", "Course Leader", "Course leader", "Enter a course leader name");
  }
}
