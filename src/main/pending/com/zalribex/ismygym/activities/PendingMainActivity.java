package com.zalribex.ismygym.activities;

/**
 * Placeholder until the main menu's own MainActivity (src/main/java) is brought into the build.
 */
class MainActivity extends ParentActivity {
}
