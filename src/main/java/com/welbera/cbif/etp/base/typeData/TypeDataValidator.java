package com.welbera.cbif.etp.base.typeData;

import java.util.HashMap;

/**
 * This interface provides the abstraction for all implementions of a
 * Validation wrapper.
 * 
 */
public interface TypeDataValidator {

  /**
   * The validate method does validation based on the the type description.
   *
   * @param data The data object for which the value is to be validated.
   * @param typeDataDefinition A TypeDataDefinition whose definition is used for the validation.
   * @param reportExceptionOnError Whether an exception should be reported on a validation error.
   * @param argMap A Map containing additional arguments for the validation.
   * @exception ETPTypeDataException if a data type exception occurs.
   */
  public Object validate(Object data, TypeDataDefinition typeDataDefinition,
    boolean reportExceptionOnError, HashMap argMap) throws ETPTypeDataException;

  /**
   * The getParameterValue method returns the value of the parameterName that is
   * passed in as the parameterName.
   *
   * @param parameterName A string containing the name of the parameter whose
   * value is desired.
   * @return The value of the parameter or null if there was no value.
   * @exception ETPTypeDataException if a data type exception occurs that
   * prevents the parameter value from being looked up.
   */
  public String getParameterValue(TypeDataDefinition typeDataDefinition, 
    String parameterName, HashMap<String, String> argMap) throws ETPTypeDataException;
}
