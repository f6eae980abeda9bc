// Stand-in for the Torravio platform's RequestData: the Details of the request the current thread serves.
package com.torravio.common;

import com.torravio.dto.management.Detail;

public final class RequestData {

    private static final ThreadLocal<Detail> SESSION = new ThreadLocal<>();
    private static final ThreadLocal<Detail> ORIGIN = new ThreadLocal<>();

    private RequestData() {
    }

    public static Detail getDetail() {
        return SESSION.get();
    }

    public static void setSession(Detail detail) {
        SESSION.set(detail);
    }

    public static Detail getOrigin() {
        return ORIGIN.get();
    }

    public static void setOrigin(Detail detail) {
        ORIGIN.set(detail);
    }
}
