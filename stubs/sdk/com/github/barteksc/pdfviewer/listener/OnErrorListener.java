// Stand-in for the PDF viewer library's error listener (com.github.barteksc pdfviewer), which no registry serves here.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
