/*
 * Hears the status text of MCApi.uploadRole's answer, or "-1" when the post failed.
 */
package com.weldatra.open;

public interface UploadRoleCallBack {
    void onUploadComplete(String result);
}
