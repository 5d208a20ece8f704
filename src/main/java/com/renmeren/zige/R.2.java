package com.renmeren.zige;

public final class R {
}
