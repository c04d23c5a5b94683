/*
 * Declares no methods, and neither model class here implements it.
 */
package com.telriria.model;

public interface IDataModel {

}
