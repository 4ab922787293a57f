package model;

/**
 * The main activity's data model, one shared instance in the application component.
 */
public class ActivityModel {
}
