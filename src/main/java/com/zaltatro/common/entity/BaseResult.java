/*
 * Holds a single public result code taken from a submit answer.
 */
package com.zaltatro.common.entity;

/**
 * A submit result; 2 means the server had already counted it.
 */
public class BaseResult {
    public int result;
}
