/*
 * Declares no fields, constructors or methods, so instances carry no configuration values.
 */
package com.ellelin.mobile.helpshift;

public class HelpShiftConfig {
}
