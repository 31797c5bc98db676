package com.zalribex.ismygym.activities;

/**
 * Centre selection, for a build that serves several centres. This build serves one centre
 * (WelcomeActivity always skips the selection), so the screen has nothing of its own.
 */
public class CenterSelectActivity extends ParentActivity {
}
