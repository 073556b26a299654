/*
 * MapStruct generates this mapper as a Spring bean. It copies the properties whose names match, so
 * source fields the target lacks, such as gptContentId, userId and deleted, are dropped. The list
 * methods map each element in order.
 */
package com.calletix.model.mapping;

import com.calletix.model.controller.response.ChatContentResp;
import com.calletix.model.controller.response.ChatResp;
import com.calletix.model.dto.ChatContentDTO;
import com.calletix.model.dto.ChatDTO;

import java.util.List;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface ChatAssembler {

    List<ChatResp> convertChat(List<ChatDTO> list);

    ChatContentResp convertChatContent(ChatContentDTO chatContent);

    List<ChatContentResp> convertChatContent(List<ChatContentDTO> list);
}
