/*
 * Base type for each stage's private state, stored in TConverterRunData.data and cast back by that
 * stage's handlers.
 */
package com.fenrovia.common.convert;

public abstract class ConvertData {

}
