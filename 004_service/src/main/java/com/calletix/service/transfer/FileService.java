package com.calletix.service.transfer;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.model.OSSObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 阿里云OSS文件读写
 */
@Service
public class FileService {

    @Value("${aliyun.oss.endpoint}")
    private String endpoint;

    @Value("${aliyun.oss.accessKeyId}")
    private String accessKeyId;

    @Value("${aliyun.oss.accessKeySecret}")
    private String accessKeySecret;

    @Value("${aliyun.oss.bucket}")
    private String bucket;

    private OSS ossClient;

    @PostConstruct
    public void init() {
        this.ossClient = new OSSClientBuilder().build(this.endpoint, this.accessKeyId, this.accessKeySecret);
    }

    @PreDestroy
    public void destroy() {
        this.ossClient.shutdown();
    }

    public void downloadAliyunOSS(OutputStream outputStream, String folder, String fileName) throws IOException {
        OSSObject ossObject = this.ossClient.getObject(this.bucket, folder + fileName);
        try (InputStream inputStream = ossObject.getObjectContent()) {
            inputStream.transferTo(outputStream);
        }
    }

    public void uploadAliyunOSS(byte[] content, String folder, String fileName) {
        this.ossClient.putObject(this.bucket, folder + fileName, new ByteArrayInputStream(content));
    }

    /**
     * 上传文件转存为临时文件, 由使用方删除
     */
    public File convertUploadFile(MultipartFile file) throws IOException {
        String extension = StringUtils.substringAfterLast(file.getOriginalFilename(), ".");
        File tempFile = File.createTempFile("upload", StringUtils.isBlank(extension) ? null : "." + extension);
        file.transferTo(tempFile);
        return tempFile;
    }
}
