/*
 * Empty class whose only trait is implementing Uploadable.
 */
package com.zaltatro.monitorupload;

public class MonitorUploader implements Uploadable {
}
