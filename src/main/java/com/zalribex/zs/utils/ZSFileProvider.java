package com.zalribex.zs.utils;

import androidx.core.content.FileProvider;

/**
 * The app's FileProvider, sharing its own files (such as images) with other apps.
 */
public class ZSFileProvider extends FileProvider {
}
