package net.alrinex.android.dhqq.dao;

import java.util.List;

import net.alrinex.android.dhqq.model.ChangeFile;

/**
 * 下载文件变更文件清单
 * 
 */
public interface ChangeFileDao {

	/**
	 * 批量保存下载文件列表(服务器端返回的需要下载文件列表，仅用于临时保存)
	 * @param changeFiles  下载文件列表
	 * @return    保存成功条数
	 */
	long addItem(List<ChangeFile> changeFiles);
	
	/**
	 * 删除下载文件列表表里所有记录
	 * @return 删除条数
	 */
	long delAllItem();
	
	/**
	 * 根据相对路径删除一条记录
	 * @param path 相对路径
	 * @return  是否删除成功
	 */
	boolean delItemByPath(String path);
	
	/**
	 * 按相对路径更新一条数据
	 * @param changeFile 要更新的数据
	 * @return 是否更新成功
	 */
	boolean updateItem(ChangeFile changeFile);
	
	/**
	 * 根据相对路径获取一条数据
	 * @param path  相对路径
	 * @return  返回
	 */
	ChangeFile findItemByPath(String path);
	
	/**
	 * 获取所有数据
	 * @return  返回
	 */
	List<ChangeFile> findAllItem();
	
	/**
	 * 获取数据列表的总条数
	 * @return 总条数
	 */
	int findAllItemSize();  
	
	/**
	 * 获取全部所需要下载
	 * @param need
	 * @return
	 */
	List<ChangeFile> findAllItemByDown(int need);
	
	/**
	 * 插入一条下载文件记录
	 * @param changeFile
	 * @return 是否插入成功
	 */
	boolean insertItem(ChangeFile changeFile);
	
	/**
	 * 更新一条下载文件列表
	 * @param changeFile
	 * @return
	 */
	boolean updateItemDown(ChangeFile changeFile);
	
	/**
	 * 记录下载失败后更新次数
	 * @param changeFile
	 * @return
	 */
	boolean updateItemError(ChangeFile changeFile);
}
