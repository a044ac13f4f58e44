// Stand-in for Crashlytics (not served by any registry): does nothing but let App start.
package com.crashlytics.android

class Crashlytics
