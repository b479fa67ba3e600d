/*
 * Empty model class with no fields or methods.
 */
package com.app.utechtechnology.models;

public class AppVersion {
}
