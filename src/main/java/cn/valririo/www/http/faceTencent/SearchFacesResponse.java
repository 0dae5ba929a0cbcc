/*
 * Holds the parsed reply of a face search: a face count, a request id, and, for each result, a
 * face rectangle plus scored candidate matches. The nested classes are inner classes, not static
 * ones.
 */
package cn.valririo.www.http.faceTencent;

import java.io.Serializable;
import java.util.List;

/**
 * 人脸搜索返回
 */
public class SearchFacesResponse implements Serializable{
    public Integer FaceNum;
    public String RequestId;
    public List<Result> Results;

    public class Result {
        public FaceRect FaceRect;
        public List<Candidate> Candidates;
        public class FaceRect {
            public Integer Height;
            public Integer Width;
            public Integer X;
            public Integer Y;
        }
        public class Candidate {
          public   String FaceId;
          public   String PersonId;
          public   Float Score;
        }
    }
}
