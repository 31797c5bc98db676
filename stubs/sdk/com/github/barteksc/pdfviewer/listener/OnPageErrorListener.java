// Stand-in for the PDF viewer library's page error listener (com.github.barteksc pdfviewer), which no registry serves here.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
