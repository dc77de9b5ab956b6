package com.norrolix.monitor.model;

/**
 * Node object of the SQL capture list; it selects the capture variant of OtherForm (form type 4).
 */
public class Capture extends MonitorObject {
}
