package com.welbera.cbif.etp.base.typeData;

/**
 * This interface provides the abstraction for all implementations that
 * wish to receive configured parameters.
 * 
 */
public interface TypeDataParameters {

  /**
   * The <code>setParameter</code> method is used to initialize the TypeData
   * object with a parameter.
   *
   * @param key A String containing the name of the key.
   * @param value A String containing the value of the parameter.
   */
  public void setParameter(String key, String value);
}
