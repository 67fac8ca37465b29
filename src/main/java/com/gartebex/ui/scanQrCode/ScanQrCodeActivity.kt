package com.gartebex.ui.scanQrCode

import androidx.appcompat.app.AppCompatActivity

/** The QR code scanner lies outside this part of the program: an empty activity stands for it. */
class ScanQrCodeActivity : AppCompatActivity()
