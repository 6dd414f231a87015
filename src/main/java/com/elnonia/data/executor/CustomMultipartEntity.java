package com.elnonia.data.executor;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Multipart request body that reports to a listener how many bytes of it have been written so far,
 * so an upload can show its progress.
 */
public class CustomMultipartEntity extends MultipartEntity {

    /**
     * Told the running total of bytes written, after each write.
     */
    public interface ProgressListener {
        void transferred(long num);
    }

    private final ProgressListener mListener;

    /**
     * A null boundary lets the entity make one up.
     */
    public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset,
                                 ProgressListener listener) {
        super(mode, boundary, charset);
        mListener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, mListener));
    }

    /**
     * Passes every byte on to the wrapped stream and keeps the running count.
     */
    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener mListener;
        private long mTransferred = 0;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            mListener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Written in one piece: FilterOutputStream would otherwise write byte by byte.
            out.write(b, off, len);
            count(len);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count(1);
        }

        private void count(int len) {
            mTransferred += len;
            if (mListener != null) {
                mListener.transferred(mTransferred);
            }
        }
    }
}
