package com.gartebex

/** The client's loyalty programme, by the type the server names it with. */
enum class LoyaltyType(val lpType: String) {
    NONE("none"),
    UNDEFINE("undefine"),
    BASIC("basic"),
    VIP("vip"),
    REGISTRATION("registration");

    companion object {
        /** An unknown name is UNDEFINE. */
        fun fromValue(value: String) = values().firstOrNull { it.lpType == value } ?: UNDEFINE
    }
}
