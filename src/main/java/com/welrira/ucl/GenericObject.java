package com.welrira.ucl;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A named object holding named parameters (strings or other objects) and named lists of
 * objects, as DatabaseParser fills it from an xml document.
 */
public class GenericObject {
  private String objectName;
  private Hashtable<String, Object> parameters = new Hashtable<String, Object>();
  private Hashtable<String, Vector<GenericObject>> duplicateObjects = new Hashtable<String, Vector<GenericObject>>();

  public GenericObject() {
  }

  public GenericObject(String objectName) {
    this.objectName = objectName;
  }

  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public String getObjectName() {
    return objectName;
  }

  public void setParameter(String name, String value) {
    parameters.put(name, value);
  }

  public void setParameter(String name, GenericObject value) {
    parameters.put(name, value);
  }

  /**
   * The parameter of that name as a string, or null if there is none.
   */
  public String getString(String name) {
    Object value = parameters.get(name);
    return value == null ? null : value.toString();
  }

  /**
   * The object parameter of that name, or null if there is none.
   */
  public GenericObject getObject(String name) {
    Object value = parameters.get(name);
    return value instanceof GenericObject ? (GenericObject) value : null;
  }

  /**
   * Adds the object to the list of that name.
   */
  public void addDuplicateObject(String name, GenericObject object) {
    Vector<GenericObject> objects = duplicateObjects.get(name);
    if (objects == null) {
      objects = new Vector<GenericObject>();
      duplicateObjects.put(name, objects);
    }
    objects.add(object);
  }

  /**
   * The objects added under that name, in the order added; empty if none.
   */
  public Vector<GenericObject> getDuplicateObjects(String name) {
    Vector<GenericObject> objects = duplicateObjects.get(name);
    return objects == null ? new Vector<GenericObject>() : objects;
  }
}
