package com.dj.cihuai.listener;

/**
 * The listening page's form of {@link com.dj.cihuai.callback.RelationInfoCallback}.
 */
public interface RelationInfoCallback<A, B> extends com.dj.cihuai.callback.RelationInfoCallback<A, B> {
}
