package com.gartebex.map.config

/** DEFAULT lets the client move the map; FIXED keeps the camera where the app puts it. */
enum class MapMode { DEFAULT, FIXED }
