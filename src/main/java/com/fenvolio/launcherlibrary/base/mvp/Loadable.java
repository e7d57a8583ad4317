/*
 * Single-method contract for anything that can start loading its content.
 */
package com.fenvolio.launcherlibrary.base.mvp;

/**
 * 可加载的
 */
public interface Loadable {

    void load();

}
