// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

/** The upload settings; the upload host comes from the upload SDK's own setting (see PLShortVideoUploader). */
public class PLUploadSetting {
}
