/*
 * MapStruct mapper, generated as a Spring bean, that turns a point, a tip, a chat message or a
 * bare string into a CopyInfoResp; the object overloads copy their content property by name.
 */
package com.calletix.model.mapping;

import com.calletix.model.controller.response.ChatContentResp;
import com.calletix.model.controller.response.CopyInfoResp;
import com.calletix.model.dto.PointDTO;
import com.calletix.model.dto.TipsDTO;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

@Mapper(componentModel = "spring")
public interface CopyInfoAssembler {

    CopyInfoResp convert(PointDTO point);

    CopyInfoResp convert(TipsDTO tips);

    CopyInfoResp convert(ChatContentResp chatContent);

    @Mapping(target = "content", source = "content")
    CopyInfoResp convert(String content);
}
