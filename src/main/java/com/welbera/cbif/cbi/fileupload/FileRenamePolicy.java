package com.welbera.cbif.cbi.fileupload;

import java.io.File;

/**
 * 执行重命名操作时必须实现的接口
 * @see  CBIFileRenamePolicy 一个实现此接口的重命名策略类（默认）
 * @see  CBIMultipartRequest 通过此类上传文件的handler
 *
 */
public interface FileRenamePolicy {
    /**
     * 重命名方法
     * 该方法自动在CBIMultipartRequest实现类中调用.
     *
     * @param f 待重命名的文件
     * @return File 返回重命名后的文件对象
     */
    public File rename(File f);
}
