/*
 * Declares one string constant, DATA_MODULE_ROOT, whose value ends in a slash.
 */
package com.briteren.androidsolidservices.shared.model.datamodule

const val DATA_MODULE_ROOT = "datamodule/"
