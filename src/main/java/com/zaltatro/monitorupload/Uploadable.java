/*
 * Empty interface that lets MonitorUploader and UploadRecord share one type.
 */
package com.zaltatro.monitorupload;

public interface Uploadable {
}
