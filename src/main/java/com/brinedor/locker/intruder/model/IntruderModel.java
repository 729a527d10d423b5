/*
 * Serializable record with app name, file name, password type and time held as strings, plus an
 * isNew flag.
 */
package com.brinedor.locker.intruder.model;

import java.io.Serializable;

public class IntruderModel implements Serializable{

	private static final long serialVersionUID = -6146063326528704157L;
    public String intrudeAppName;
    public String intrudeFileName;
    public String intrudePasswordType;
    public String intrudeTime;
    public boolean isNew;
}
