/*
 * Exposes two POST endpoints that pass a role request to the data shadow service, either to store
 * it or to look up a description by name. Both wrap the service call so that any exception is
 * logged with the request and turned into a failed Result carrying the exception message, instead
 * of reaching the framework.
 */
package com.calletix.start.controller;

import com.calletix.model.Result;
import com.calletix.model.controller.request.DataShadowRequest;
import com.calletix.service.service.DataShadowService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dataShadow/")
@Api(tags = "数字缩影API")
public class DataShadowController {

    private static final Logger log = LoggerFactory.getLogger(DataShadowController.class);

    @Autowired
    private DataShadowService dataShadowService;

    @PostMapping("/set")
    @ApiOperation("设置角色")
    public Result<Void> set(@RequestBody DataShadowRequest request){
        try{
            this.dataShadowService.set(request);
            return Result.success();
        }catch(Exception e){
            // The message appears twice: once as a placeholder argument, and again in the stack
            // trace that SLF4J logs from the trailing exception.
            log.error("[数字缩影] request={}, 设置数字缩影, 异常: {}", request, e.getMessage(), e);
            return Result.fail(e.getMessage());
        }
    }

    @PostMapping("/queryByName")
    @ApiOperation("查询角色描述")
    public Result<String> queryByName(@RequestBody DataShadowRequest request){
        if(null == request){
            return Result.fail("请求参数不可为空");
        }
        try{
            // Only the name field is forwarded, and the returned description string becomes the
            // Result payload.
            return Result.success(this.dataShadowService.queryDescription(request.getName()));
        }catch(Exception e){
            log.error("[数字缩影] request={}, 查询用户数字缩影, 异常: {}", request, e.getMessage(), e);
            return Result.fail(e.getMessage());
        }
    }

}
