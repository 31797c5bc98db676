package com.zalribex.zs.utils;

/**
 * Constants of the base library; the app's Constants extends it.
 */
public class ZSConstants {
}
