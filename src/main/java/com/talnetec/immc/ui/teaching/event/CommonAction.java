/*
 * Names the three kinds of change an action event can report.
 */
package com.talnetec.immc.ui.teaching.event;

public enum CommonAction {
  ADD,DELETE,UPDATE
}
