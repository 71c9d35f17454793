/*
 * Spring service bean for Comment whose CRUD comes entirely from MyBatis-Plus ServiceImpl through
 * CommentMapper, adding nothing else.
 */
package com.miratia.szcp.service.mall.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.miratia.szcp.entity.mall.Comment;
import com.miratia.szcp.mapper.mall.CommentMapper;
import com.miratia.szcp.service.mall.CommentService;

import org.springframework.stereotype.Service;

@Service
public class CommentServiceImpl extends ServiceImpl<CommentMapper, Comment> implements CommentService {

}
