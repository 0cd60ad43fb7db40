// Stand-in for ML Kit's Barcode: the text a scan found.
package com.google.mlkit.vision.barcode.common

class Barcode(val rawValue: String?)
