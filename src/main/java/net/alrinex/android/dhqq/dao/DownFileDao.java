package net.alrinex.android.dhqq.dao;

import java.util.List;

import net.alrinex.android.dhqq.model.DownFile;

/**
 * These are rows of the download log table, one per downpath and threadid. Each row stores the
 * download length reached by that thread.
 */
public interface DownFileDao {
	/**
     * 新增一条数据
     * @param item
     */
    void insertItem(DownFile item);

    /**
     * 新增一批数据
     * @param lists
     */
    void addItem(List<DownFile> lists);

    /**
     * 根据url路径删除数据
     * @param path
     */
    void deleteItemByPath(String path);

    /**
     * 根据url得到downloading对象列表
     * @param path
     * @return
     */
    List<DownFile> findItemByPath(String path);

    /**
     * 更新数据
     * @param item
     */
    void updateItem(DownFile item);

    /**
     * 获得所有下载路径
     * @return
     */
    List<String> findAllPath();

    /**
     * 清除数据库
     */
    void clear();
}
