/*
 * Has no fields, so Gson writes any instance as an empty object {}.
 */
package com.fenbenor.easysim.model;

public class EmptyPayload {

}
