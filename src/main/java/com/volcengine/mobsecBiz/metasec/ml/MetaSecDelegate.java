/*
 * Wraps a p0 obtained from MetaSecSdk.createDelegate and exposes it as q0.pgla. Every interface
 * method is forwarded unchanged to that object, and its result is returned where there is one.
 */
package com.volcengine.mobsecBiz.metasec.ml;

import java.util.Map;

import ms.bz.bd.c.Pgl.p0;
import ms.bz.bd.c.Pgl.q0;

public final class MetaSecDelegate implements q0.pgla {

    private final q0.pgla delegate;

    /**
     * Package-private, so only MetaSecSdk creates instances. The p0 argument is stored as the
     * q0.pgla it must implement, and a null argument is not checked here.
     */
    MetaSecDelegate(p0 delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getToken() {
        return this.delegate.getToken();
    }

    @Override
    public Map<String, String> ciHchN33(String rid, byte[] data) {
        return this.delegate.ciHchN33(rid, data);
    }

    @Override
    public void ciHchNciH45(String entry) {
        this.delegate.ciHchNciH45(entry);
    }

    @Override
    public void ciHchNjiNchNN45(String scope) {
        this.delegate.ciHchNjiNchNN45(scope);
    }

    @Override
    public void ciHchNjiNjiN(int value) {
        this.delegate.ciHchNjiNjiN(value);
    }

    @Override
    public void ciHchNjiNjiNN45(String fetchScope) {
        this.delegate.ciHchNjiNjiNN45(fetchScope);
    }

    @Override
    public void jiciHchNjiNciHNN456(String rid) {
        this.delegate.jiciHchNjiNciHNN456(rid);
    }

}
