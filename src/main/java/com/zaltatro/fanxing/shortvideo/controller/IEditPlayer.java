package com.zaltatro.fanxing.shortvideo.controller;

/**
 * The effect editor's controller: the EditView its preview binds to, driven by the edit screen.
 */
public interface IEditPlayer extends EditView {
}
