package com.lordazo.ossmodule;

import com.lordazo.ossmodule.model.GetObjectRequest;
import com.lordazo.ossmodule.model.GetObjectResult;
import com.lordazo.ossmodule.model.PutObjectRequest;
import com.lordazo.ossmodule.model.PutObjectResult;

/**
 * Object storage operations; both calls block until the server answers.
 */
public interface OSS {

    PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException;

    GetObjectResult getObject(GetObjectRequest request) throws ClientException, ServiceException;
}
