package com.briledex.dakewenxue.tools;

/**
 * Plain data holder for a member record, filled field by field or through the constructor, whose
 * argument order differs from the field order with islogin passed last.
 */
public class MemberInfo {
	public int _id;
	public int islogin;
	public String username;
	public int jine;
	public int levels;
	public String password;
	
	public MemberInfo(){}
	
	public MemberInfo(int _id,String username,int jine,int levels,String password,int islogin){
		this._id = _id;
		this.islogin = islogin;
		this.username = username;
		this.jine = jine;
		this.levels = levels;
		this.password = password;
	}
}
