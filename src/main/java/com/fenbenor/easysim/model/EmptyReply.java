/*
 * Has no fields, so Gson reading a JSON object into it skips every key.
 */
package com.fenbenor.easysim.model;

public class EmptyReply {

}
