package app.net.upload;

/**
 * UploadTarget 接口由 ProgressRequestBody 持有，
 * ProgressSink 通过它回调上传进度。
 * */

public interface UploadTarget {
}
