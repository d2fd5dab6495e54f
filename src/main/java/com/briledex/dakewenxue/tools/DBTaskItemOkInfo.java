/*
 * Plain data holder for one record with a row id, an image string, a task id and a guanka value,
 * set directly or through the four-argument constructor.
 */
package com.briledex.dakewenxue.tools;

public class DBTaskItemOkInfo
{
	public int _id;
	public String taskimg;
	public int taskid;
	public int guanka;
	
	public DBTaskItemOkInfo(){}
	
	public DBTaskItemOkInfo(int _id,String taskimg,int taskid,int guanka){
		this._id = _id;
		this.taskimg = taskimg;
		this.taskid = taskid;
		this.guanka = guanka;
	}
}
