package com.bramerel.editor.features.covermaker.model;

import java.io.Serializable;

/** A layer's box in a cover template, in template coordinates. */
public class Position implements Serializable {
    public float left, top, right, bottom;
}
