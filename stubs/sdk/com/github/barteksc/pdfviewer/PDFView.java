// Stand-in for the PDF viewer library's PDFView (com.github.barteksc pdfviewer), which no registry serves here:
// only the members the app calls. Rendering pages is a renderer's work, so this view draws nothing; load()
// reads the file and reports its page count, or an error when it is not a PDF.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The options of one load; the display options are accepted and have no effect here. */
    public class Configurator {

        private final File file;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        /** Reads the file and, on the main thread, reports its pages or the error. */
        public void load() {
            int pages = 0;
            Throwable error = null;
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF-")) throw new IOException("Not a PDF file: " + file.getName());
                Matcher matcher = PAGE.matcher(text);
                while (matcher.find()) pages++;
                if (pages == 0) throw new IOException("No pages in " + file.getName());
            } catch (IOException e) {
                error = e;
            }
            final int count = pages;
            final Throwable failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure != null) {
                    if (onError != null) onError.onError(failure);
                } else if (onLoad != null) {
                    onLoad.loadComplete(count);
                }
            });
        }
    }
}
