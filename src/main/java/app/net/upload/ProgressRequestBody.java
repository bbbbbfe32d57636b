package app.net.upload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

/**
 * 支持进度回调的RequestBody类
 * */
public class ProgressRequestBody extends RequestBody {

    /**
     * Length and content type are taken from this body unchanged.
     */
    public final RequestBody body; //需要跟踪进度的 RequestBody
    public final UploadTarget uploadTarget; //上传进度回调目标

    public ProgressRequestBody(RequestBody body, UploadTarget target) {
        this.body = body;
        this.uploadTarget = target;
    }

    public BufferedSink bufferedSink;

    @Override public MediaType contentType() {
        return body.contentType();
    }

    @Override public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        // Built anew on each call: a retry or a redirect writes the body again into a new sink,
        // and its ProgressSink counts from zero.
        bufferedSink = Okio.buffer(new ProgressSink(this, sink));
        //写入
        body.writeTo(bufferedSink);
        //必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush();

    }
}
