/*
 * Streams stored files to HTTP clients as attachments. Both endpoints build a display name, set
 * the content-disposition header, then hand the response output stream to
 * FileService.downloadAliyunOSS with a folder prefix of "paper/" or "novel/". The header is set
 * first because headers cannot change once body bytes are written.
 */
package com.calletix.start.controller;

import com.calletix.service.transfer.FileService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FileController {
    private static final Logger log = LoggerFactory.getLogger(FileController.class);

    @Autowired
    private FileService fileService;

    @RequestMapping("/paper/download/{fileName}")
    public Object paperDownload(HttpServletResponse response, @PathVariable String fileName) {
        try {
            // Name offered to the user: text before the first '_' plus the part after the first '.'
            String userFileName = fileName.split("_")[0] + "." + fileName.split("\\.")[1];
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(userFileName, StandardCharsets.UTF_8));
            fileService.downloadAliyunOSS(response.getOutputStream(), "paper/", fileName);
        } catch (Exception e) {
            // Any failure, including a bad file name or a storage error, returns the exception
            // message as the body.
            return e.getMessage();
        }
        // Null leaves the body as written by the service.
        return null;
    }

    @RequestMapping("/novel/download/{fileName}")
    public Object novelDownload(HttpServletResponse response, @PathVariable String fileName) {
        try {
            // Name offered to the user: text before the first '_' plus the part after the first '.'
            String userFileName = fileName.split("_")[0] + "." + fileName.split("\\.")[1];
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(userFileName, StandardCharsets.UTF_8));
            // Same flow as the paper endpoint, with the "novel/" prefix.
            fileService.downloadAliyunOSS(response.getOutputStream(), "novel/", fileName);
        } catch (Exception e) {
            return e.getMessage();
        }
        return null;
    }
}
