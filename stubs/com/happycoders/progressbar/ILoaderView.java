// Stand-in for happycoders' ILoaderView: a loading overlay shown while named tasks of an owner run.
package com.happycoders.progressbar;

public interface ILoaderView {

    void show(Object owner, String key);

    void hide(String key);

    void hideAll(Object owner);
}
