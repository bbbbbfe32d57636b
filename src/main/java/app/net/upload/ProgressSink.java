package app.net.upload;

import com.tencent.qqmini.minigame.external.net.HttpUtil$OooO00o;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

/**
 * ProgressSink 类，此类用于记录上传文件的进度。
 * 首次写入时获取总长度，每次写入后累计已写字节数，
 * 并通过 UploadTarget 回调上传进度。
 * */
public class ProgressSink extends ForwardingSink {
    public long bytesWritten = 0;
    public long totalBytes = 0;
    public final ProgressRequestBody requestBody;

    public ProgressSink(ProgressRequestBody requestBody, Sink delegate) {
        super(delegate);
        this.requestBody = requestBody;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        super.write(source, byteCount);
        // totalBytes is read once, on the first write with totalBytes still zero; if
        // contentLength() returns 0 or -1 it is re-read each write and the percentage stays 0.
        if (totalBytes == 0) {
            totalBytes = requestBody.body.contentLength();
        }
        // Counts bytes after the delegate accepted them, so a failed write does not advance
        // progress.
        bytesWritten += byteCount;
        UploadTarget target = requestBody.uploadTarget;
        ((HttpUtil$OooO00o) target).val$OooO00o.onUploadProgress(totalBytes > 0 ? (int) (bytesWritten * 100.0 / totalBytes) : 0, (int) bytesWritten, (int) totalBytes);
    }
}
