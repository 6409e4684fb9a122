/* Stand-in for the danmaku renderer library (master.flame.danmaku), which no registry serves: only the members the app calls. */
package master.flame.danmaku.danmaku.loader.android;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

/** Loaders read the whole comment file as text (both tags give the same plain text loader here). */
public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";
    public static final String TAG_ACFUN = "acfun";

    public static ILoader create(String tag) {
        if (TAG_BILI.equalsIgnoreCase(tag) || TAG_ACFUN.equalsIgnoreCase(tag)) {
            return new TextLoader();
        }
        return null;
    }

    private static class TextLoader implements ILoader {
        private IDataSource<String> source;

        @Override
        public IDataSource<?> getDataSource() {
            return source;
        }

        @Override
        public void load(String uri) throws IllegalDataException {
            try {
                load(new URL(uri).openStream());
            } catch (IOException e) {
                throw new IllegalDataException(e);
            }
        }

        @Override
        public void load(Uri uri) throws IllegalDataException {
            if ("file".equals(uri.getScheme())) {
                try {
                    load(new FileInputStream(new File(uri.getPath())));
                } catch (IOException e) {
                    throw new IllegalDataException(e);
                }
            } else {
                load(uri.toString());
            }
        }

        @Override
        public void load(InputStream in) throws IllegalDataException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                final String text = out.toString("UTF-8");
                // In this stub, data() is the whole text as a String; the library's bili loader
                // hands the parser an open stream, and its acfun loader a JSON source. Here
                // release has nothing to close because the stream was already closed after
                // reading.
                source = new IDataSource<String>() {
                    @Override
                    public String data() {
                        return text;
                    }

                    @Override
                    public void release() {
                    }
                };
            } catch (IOException e) {
                throw new IllegalDataException(e);
            }
        }
    }
}
