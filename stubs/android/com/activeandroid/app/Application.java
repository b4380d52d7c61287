// Stand-in for ActiveAndroid's Application base: a plain Application (the app calls ActiveAndroid.initialize itself).
package com.activeandroid.app;

public class Application extends android.app.Application {
}
