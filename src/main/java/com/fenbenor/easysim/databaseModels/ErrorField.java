package com.fenbenor.easysim.databaseModels;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/**
 * Declares no columns, so each row holds only the Id column supplied by the Model base.
 */
@Table(name = "ErrorField")
public class ErrorField extends Model {
}
